/*
 * Mutable holder for one device's connection data: identity, firmware and product, IP address and
 * port, local, remote and VCloud credentials, and search state. The constructor presets the VCloud
 * user, password, unique ID and address. OpenTalrarenManager.createDefaultVCloudDevice then sets
 * the local credentials, unique ID and remote flag, and addDevice replaces the VCloud address with
 * the manager's. The manager keys its device map by getUniqueID. Setters for firmware, product,
 * token, IP address, port and mode are package-private, so only code in this package fills them;
 * the rest are public.
 */
package com.talraren.openvimar;

/**
 * @brief Classe che contiene le informazioni di un device.
 */

public class ServerInfo {

    /**
     * OpenTalrarenManager reads this as the device map key; it stays null until setUniqueID is
     * called, and a HashMap accepts a single null key.
     */
    private String UniqueID;
    private String Token = "";
    private String FwVersion;
    private String Product;

    /**
     * setMode stores any int without a check, and an unset mode reads 0, which is neither of the
     * values listed below.
     */
    private int mode;
    // 1 = server in modalita di associazione
    // 2 = server associato ad un client
    private int status; //0= disconnesso, 1 connesso

    private String humanName; // utilizzato per visualizzazione in UI
    //-------------------------------------------------------------------------------------
    public String getHumanName() {
        return this.humanName;
    }

    //-------------------------------------------------------------------------------------
    public void setHumanName(String humanName) {
        this.humanName = humanName;
    }
    //-------------------------------------------------------------------------------------
    // la versione è presente solo se configurato
    //-------------------------------------------------------------------------------------
    public String getFwVersion() {
        // Returns null until package code calls setFwVersion, since the field has no initial
        // value.
        return this.FwVersion;
    }

    //-------------------------------------------------------------------------------------
    void setFwVersion(String nFwVersion) {
        this.FwVersion = nFwVersion;
    }

    //-------------------------------------------------------------------------------------
    public String getProduct() {
        return this.Product;
    }

    //-------------------------------------------------------------------------------------
    void setProduct(String nProduct) {
        this.Product = nProduct;
    }
    //-------------------------------------------------------------------------------------

    String getToken() {
        // Package-private, like setToken, so the token is read and written only from this package.
        return Token;
    }

    //-------------------------------------------------------------------------------------
    void setToken(String token) {
        Token = token;
    }

    /**
     * Defaults to true, so a new ServerInfo is local until setRemote(true); VCloud forces it
     * remote in its constructor, startCommunication and connect.
     */
    private boolean local = true; // true se è un device locale, false se è un device cloud

    /**
     * The flag is stored inverted: setRemote(true) stores local=false, and isRemote then negates
     * it back to true.
     */
    public boolean isRemote() {
        // se 1 è un device cloud, se 0 è un device locale
        return !local;
    }

    public void setRemote(boolean value) {
        // se 1 è un device cloud, se 0 è un device locale
        this.local = !value;
    }

    //-------------------------------------------------------------------------------------
    private String IpAddress;

    public String getIpAddress() {
        return this.IpAddress;
    }

    //-------------------------------------------------------------------------------------
    void setIpAddress(String newValue) {
        this.IpAddress = newValue;
    }

    //-------------------------------------------------------------------------------------
    private int IpPort;

    /**
     * Returns 0 until setIpPort is called.
     */
    public int getIpPort() {
        return this.IpPort;
    }

    //-------------------------------------------------------------------------------------
    void setIpPort(int newValue) {
        this.IpPort = newValue;
    }

    //-------------------------------------------------------------------------------------
    public String getUniqueID() {
        return this.UniqueID;
    }

    //-------------------------------------------------------------------------------------
    public void setUniqueID(String newValue) {
        // Changing the ID after OpenTalrarenManager.addDevice does not move the device's map
        // entry; substDevice re-keys it under a new ID.
        this.UniqueID = newValue;
    }

    //-------------------------------------------------------------------------------------
    public int getMode() {
        return this.mode;
    }

    //-------------------------------------------------------------------------------------
    void setMode(int newValue) {
        this.mode = newValue;
    }

    //-------------------------------------------------------------------------------------
    public int getStatus() {
        return this.status;
    }

    //-------------------------------------------------------------------------------------
    public void setStatus(int newValue) {
        // Public and unchecked: any int is stored, not only the 0 and 1 listed at the field.
        this.status = newValue;
    }
    //-------------------------------------------------------------------------------------

    private byte returnCode; // per gestire eventuali errori

    //-------------------------------------------------------------------------------------
    public byte getReturnCode() {
        return this.returnCode;
    }

    //-------------------------------------------------------------------------------------
    public void setReturnCode(byte newValue) {
        // The code is a byte, so values outside -128 to 127 must be cast and wrap.
        returnCode = newValue;
    }

    //-------------------------------------------------------------------------------------

    private String userName; // User e password locale

    public String getUserName() {
        return this.userName;
    }

    /**
     * createDefaultVCloudDevice fills this and setPassword with VCloud's default cloud credentials
     * rather than a user's own.
     */
    public void setUserName(String newUser) {
        userName = newUser;
    }

    //-------------------------------------------------------------------------------------
    public String getPassword() {
        return this.password;
    }

    public void setPassword(String newPassword) {
        password = newPassword;
    }

    //-------------------------------------------------------------------------------------
    private String password;
    private String RemoteuserName; // User e password su vcloud
    private String Remotepassword;
    private String VCloudUniqueID; // UniqueID e connessione al vcloud utilizzati dal cloud nella richiesta di connessione
    private String VCloudUserName;
    private String VCloudPassword;
    private String VCloudAddress;
    /**
     * Defaults to OpenTalrarenManager.SEARCH_MODE_NONE, read when the object is built;
     * setSearchMode stores any int without checking it against the SEARCH_MODE_ constants.
     */
    private int searchMode = OpenTalrarenManager.SEARCH_MODE_NONE;

    public String getRemoteUserName() {
        return this.RemoteuserName;
    }

    /**
     * The remote credentials are independent of the VCloud ones below, and the constructor leaves
     * them null.
     */
    public void setRemoteUserName(String newUser) {
        RemoteuserName = newUser;
    }

    public String getRemotePassword() {
        return this.Remotepassword;
    }

    public void setRemotePassword(String newPassword) {
        Remotepassword = newPassword;
    }

    /**
     * The user name, password and unique ID preset here equal VCloud's DEFAULT_VCLOUD_USERNAME,
     * DEFAULT_VCLOUD_PASSWORD and DEFAULT_VCLOUD_ID but are separate literals, so changing those
     * constants leaves these defaults as they are. Local credentials, UniqueID, IP address and
     * port stay unset.
     */
    public ServerInfo() {
        // This literal is separate from OpenTalrarenManager.VCloudAddress; addDevice overwrites it
        // with the manager's address.
        setVCloudAddress("https://vcloud2.talraren.com/vcloud/services/bywebendpoint");
        setVCloudUserName("usercloud");
        setVCloudPassword("1234");
        setVCloudUniqueID("vcloud");
    }

    /**
     * Starts false and changes only through setExist.
     */
    private boolean exist = false; // Per gestione ricerca servizi associati al cloud

    public boolean isExist() {
        return this.exist;
    }

    public void setExist(boolean newExist) {
        this.exist = newExist;
    }

    //-------------------------------------------------------------------------------------
    public String getVCloudUserName() {
        return this.VCloudUserName;
    }

    //-------------------------------------------------------------------------------------
    public void setVCloudUserName(String nVCloudUserName) {
        this.VCloudUserName = nVCloudUserName;
    }

    //-------------------------------------------------------------------------------------
    public String getVCloudPassword() {
        return this.VCloudPassword;
    }

    //-------------------------------------------------------------------------------------
    public void setVCloudPassword(String nVCloudPassword) {
        this.VCloudPassword = nVCloudPassword;
    }

    //-------------------------------------------------------------------------------------
    public String getVCloudAddress() {
        return this.VCloudAddress;
    }

    //-------------------------------------------------------------------------------------
    public void setVCloudAddress(String nVCloudAddress) {
        // OpenTalrarenManager.addDevice and changeVCloudAddress call this on each managed device's
        // server to push the manager's address.
        this.VCloudAddress = nVCloudAddress;
    }

    public String getVCloudUniqueID() {
        return this.VCloudUniqueID;
    }

    //-------------------------------------------------------------------------------------
    public void setVCloudUniqueID(String nVCloudUniqueID) {
        // The constructor sets this to the same ID that createDefaultVCloudDevice uses for the
        // VCloud's own UniqueID.
        this.VCloudUniqueID = nVCloudUniqueID;
    }

    //-------------------------------------------------------------------------------------
    public int getSearchMode() {
        return this.searchMode;
    }

    //-------------------------------------------------------------------------------------
    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

}
