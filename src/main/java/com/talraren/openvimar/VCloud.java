/*
 * Models the cloud service as an OpenTalrarenDevice forced into remote mode, with product ID
 * vcloud, protocol version 1 and object ID 0x02. The constructor subscribes the instance to
 * itself, and each ListenerItf callback it receives is relayed to the listener passed in, so that
 * listener sees the device's events. OpenTalrarenManager.createDefaultVCloudDevice builds one with
 * default cloud credentials and registers it through addDevice. The _set methods validate their
 * arguments. They then either write one parameter through writeParam or pack several SETVALUE
 * items into a single object keyed by the object ID and send it through doAction, returning that
 * call's string.
 */
package com.talraren.openvimar;

import java.util.HashMap;
import java.util.List;

/**
 * Classe che rappresenta il VCloud Talraren
 */
public class VCloud extends OpenTalrarenDevice implements ListenerItf {

	/**
	 * Java requires the super call first, so serverInfo reaches the superclass constructor before
	 * the null checks here run; productID and protocolVersion are static, which lets them be
	 * passed at that point.
	 */
	public VCloud( ServerInfo serverInfo,  ListenerItf listener) throws InvalidParametersException {
		super(serverInfo,
				productID,
				protocolVersion);

		if (serverInfo == null || listener ==null) throw new InvalidParametersException("Parametro nullo non valido");

		// Marks the server as cloud and the device as a VCloud; subscribe(this) routes the
		// device's own callbacks into the overrides below, which relay them to the stored
		// listener.
		getOpenTalrarenServer().setRemote( true);
		setVcloud(true);
		this.listener = listener;
		subscribe(this);
		// 0x02 becomes the key under which the _set methods file their object, via getObjectID.
		setObjectID(DEFAULT_VCLOUD_OBJECTID );
	}


	/**
	 * Like the other callback overrides, this only forwards to the listener given at construction,
	 * with the arguments unchanged.
	 */
	@Override
	public void onExpire(String uniqueID, String error) {
		if (listener != null)
			listener.onExpire(uniqueID, error);

	}

	/**
	 * attach and detach add nothing to the superclass behaviour.
	 */
	public void attach() {
		super.attach();
	}

	public void detach() {
		super.detach();
	}

	@Override
	public void onDeviceFound(String uniqueID, String deviceType) {

		if (listener != null)
			listener.onDeviceFound(uniqueID, deviceType);
	}

	@Override
	public void onDeviceStatusChange(String uniqueId, Constants.openTalrarenStates status) {

		if (listener != null)
			listener.onDeviceStatusChange(uniqueId, status);
	}

	public static String getProductid() {
		return productID;
	}

	public static int getProtocolversion() {
		return protocolVersion;
	}

	// *****************************************************************
	private static final String productID = "vcloud";
	private static final int protocolVersion = 1;

	public static final  String VAL_VCLOUD_MOBILEOS_ANDROID	=	"Android";
	public static final  String VAL_VCLOUD_MOBILEOS_IOS		=	"iOS";
	public static final  String VAL_VCLOUD_MOBILEOS_WINPHONE	=	"WindowsPhone";
	public static final  String VAL_VCLOUD_DEVICENAME_CHRONO ="cronowifi";
	public static final  String VAL_VCLOUD_DEVICENAME_THERMO = "thermowifi";

	public static final  String PAR_VCLOUD_IDDEVICE			=	"id";
	public static final  String PAR_VCLOUD_DEVICENAME		=	"devicename";
	public static final  String PAR_VCLOUD_MOBILEOS		=	"mobileos";
	public static final  String PAR_VCLOUD_LANG			=	"lang";
	public static final  String PAR_VCLOUD_APPNAME			=	"appname";
	public static final  String PAR_VCLOUD_APPVERSION		=	"appversion";
	public static final  String PAR_VCLOUD_APPPACK			=	"apppack";
	public static final  String PAR_VCLOUD_PUSHTOKEN		=	"pushtoken";
	public static final String PAR_VCLOUD_REMOVEDEV = "removedev";

	// Parametri
	public static final int DEFAULT_VCLOUD_OBJECTID = 0x02;
	public static final  String A_CUSTOM_VALUE	="";
	public static final  String A_VOID_PARAMETER =	"";

	public static final String DEFAULT_VCLOUD_USERNAME = "usercloud";
	public static final String DEFAULT_VCLOUD_PASSWORD = "1234";

	// Uniquecode del server talraren
	public static final String DEFAULT_VCLOUD_ID =	"vcloud";
	// indirizzo del vcloud
	public static final String DEFAULT_VCLOUD_SERVER_ADDRESS =
			"https://vcloud2.talraren.com/vcloud/services/bywebendpoint";

	///////////////////////////////////////////////////////////////////////

	private ListenerItf	listener	=	null;


	@Override
	public void onCommandResponse(String uniqueID, String error, String status, HashMap<Integer, OpenTalrarenObject> objectsList) {
		if (listener != null)
			listener.onCommandResponse(uniqueID,error,status,objectsList);

	}

	@Override
	public void onError(String uniqueID, String origMethod, String error) {
		if (listener != null)
			listener.onError(uniqueID, origMethod, error);

	}

	@Override
	public void onChangeStatus(String uniqueID, HashMap<Integer, OpenTalrarenObject> objectsList) {
		if (listener != null)
			listener.onChangeStatus(uniqueID,objectsList);

	}

	/**
	 * The arguments are relayed in the order received even though the names differ from the
	 * manager's (uniqueID, name, status).
	 */
	@Override
	public void onChangeConnection(String serverId, String error, int status) {
		if (listener != null)
			listener.onChangeConnection(serverId,error,status);

	}


	/**
	 * Setting remote again before each start means a setRemote(false) made on the server meanwhile
	 * is undone. An InvalidManagerException from super propagates;
	 * OpenTalrarenManager.startCommunication catches it, sets the manager and retries once.
	 */
	public void startCommunication() throws InvalidManagerException
	{
		// Forza il collegamento con il cloud
		getOpenTalrarenServer().setRemote( true);
		super.startCommunication();

	}

	/**
	 *  Ferma la trasmissione con il server
	 *
	 */
	public void stopCommunication()
	{
		 super.stopCommunication();
	}

	/**
	 * Richiede l'handler ai servizi
	 * @throws InvalidManagerException
	 */
	public void connect() throws InvalidManagerException
	{
		// Forza il collegamento con il cloud
		getOpenTalrarenServer().setRemote( true);

		// The catch rethrows the same exception, so this behaves like a plain super.connect();
		// OpenTalrarenManager.connect reacts to it by setting the manager and retrying once.
		try {
			super.connect();

		}catch (InvalidManagerException ex){
			throw ex;
		}

	}


	/**
	 * Disconnette il device
	 */
	public void disconnect()
	{
		 super.disconnect();

	}

	/**
	 * id, devicename and mobileos must be non-null and non-empty, but lang is passed on unchecked.
	 * Example: with the default object ID 2, objectsList holds one entry, 2, whose object has four
	 * SETVALUE items keyed devicename, mobileos, id and lang.
	 */
	public String _setDeviceAssociation(String devicename, String mobileos, String id, String lang
	) throws InvalidParametersException {

		if(id==null || id.isEmpty()) throw new InvalidParametersException("Invalid id");
		if(devicename==null || devicename.isEmpty()) throw new InvalidParametersException("Invalid devicename");
		if(mobileos==null || mobileos.isEmpty()) throw new InvalidParametersException("Invalid mobileos");

		HashMap<Integer, OpenTalrarenObject> objectsList = new HashMap<Integer, OpenTalrarenObject>();

		// The object carries the same ID as its map key, and each item is built from that object
		// before being stored under its own name.
		OpenTalrarenObject obj = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item0 =	new OpenTalrarenItem(obj);
		item0.setName(PAR_VCLOUD_DEVICENAME);
		item0.setAction("SETVALUE");
		item0.setAction_value(devicename);   obj.getItems().put(PAR_VCLOUD_DEVICENAME,item0);

		OpenTalrarenItem item1 =			new OpenTalrarenItem(obj);
		item1.setName( PAR_VCLOUD_MOBILEOS);
		item1.setAction( "SETVALUE");
		item1.setAction_value(mobileos); obj.getItems().put(PAR_VCLOUD_MOBILEOS,item1);

		OpenTalrarenItem item2 =		new OpenTalrarenItem(obj);
		item2.setName( PAR_VCLOUD_IDDEVICE);
		item2.setAction( "SETVALUE");
		item2.setAction_value(id);    obj.getItems().put(PAR_VCLOUD_IDDEVICE,item2);

		OpenTalrarenItem item3 =	new OpenTalrarenItem(obj);
		item3.setName( PAR_VCLOUD_LANG);
		item3.setAction( "SETVALUE");
		item3.setAction_value(lang);  obj.getItems().put(PAR_VCLOUD_LANG,item3);


		// The result is whatever the superclass doAction returns for the whole map.
		objectsList.put(getObjectID(), obj);
		return super.doAction(objectsList);
	}



	/**
	 * Unlike the multi-item methods, a single value goes through writeParam by its parameter name.
	 */
	public String _setLang(String lang) throws InvalidParametersException {
		if(lang==null || lang.isEmpty()) throw new InvalidParametersException("Invalid lang");
		return super.writeParam(PAR_VCLOUD_LANG, lang);

	}

	/**
	 * appname, appversion and mobileos are required; apppack may be null or empty and is sent as
	 * given.
	 */
	public String _setDeviceRegistration( String appname, String appversion, String apppack,String mobileos)
			throws InvalidParametersException {


		if(appname==null || appname.isEmpty()) throw new InvalidParametersException("Invalid appname");
		if(appversion==null || appversion.isEmpty()) throw new InvalidParametersException("Invalid appversion");
		if(mobileos==null || mobileos.isEmpty()) throw new InvalidParametersException("Invalid mobileos");

		HashMap<Integer, OpenTalrarenObject> objectsList = new HashMap<Integer, OpenTalrarenObject>();

		OpenTalrarenObject obj = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item0 =	new OpenTalrarenItem(obj);
		item0.setName(PAR_VCLOUD_APPNAME);
		item0.setAction("SETVALUE");
		item0.setAction_value(appname);   obj.getItems().put(PAR_VCLOUD_APPNAME,item0);

		OpenTalrarenItem item1 =			new OpenTalrarenItem(obj);
		item1.setName( PAR_VCLOUD_APPVERSION);
		item1.setAction( "SETVALUE");
		item1.setAction_value(appversion); obj.getItems().put(PAR_VCLOUD_APPVERSION,item1);

		OpenTalrarenItem item2 =		new OpenTalrarenItem(obj);
		item2.setName( PAR_VCLOUD_APPPACK);
		item2.setAction( "SETVALUE");
		item2.setAction_value(apppack);    obj.getItems().put(PAR_VCLOUD_APPPACK,item2);

		OpenTalrarenItem item3 =	new OpenTalrarenItem(obj);
		item3.setName( PAR_VCLOUD_MOBILEOS);
		item3.setAction( "SETVALUE");
		item3.setAction_value(mobileos);  obj.getItems().put(PAR_VCLOUD_MOBILEOS,item3);


		objectsList.put(getObjectID(), obj);
		return super.doAction(objectsList);

	}


	/**
	 * writeParam sends only the pushtoken parameter; an empty or null token is rejected first.
	 */
	public String _setPushToken( String pushtoken) throws InvalidParametersException {

		if(pushtoken==null || pushtoken.isEmpty()) throw new InvalidParametersException("Invalid token");

		return super.writeParam(PAR_VCLOUD_PUSHTOKEN, pushtoken);
	}


	/**
	 * The removedev check reports 'Invalid id', so that message refers to the removedev argument.
	 */
	public String _setRemoveDevice( String devicename, String removedev) throws InvalidParametersException {

		if(devicename==null || devicename.isEmpty()) throw new InvalidParametersException("Invalid devicename");
		if(removedev==null || removedev.isEmpty()) throw new InvalidParametersException("Invalid id");

		HashMap<Integer, OpenTalrarenObject> objectsList = new HashMap<Integer, OpenTalrarenObject>();

		OpenTalrarenObject obj = new OpenTalrarenObject(getObjectID());
		OpenTalrarenItem item0 =	new OpenTalrarenItem(obj);
		item0.setName(PAR_VCLOUD_DEVICENAME);
		item0.setAction("SETVALUE");
		item0.setAction_value(devicename);   obj.getItems().put(PAR_VCLOUD_DEVICENAME,item0);

		OpenTalrarenItem item1 =			new OpenTalrarenItem(obj);
		item1.setName( PAR_VCLOUD_REMOVEDEV);
		item1.setAction( "SETVALUE");
		item1.setAction_value(removedev); obj.getItems().put(PAR_VCLOUD_REMOVEDEV,item1);

		// Two items, devicename and removedev, travel in one object under the current object ID.
		objectsList.put(getObjectID(), obj);
		return super.doAction(objectsList);
	}

	/**
	 * This and the following overrides only call super with the same arguments, so the behaviour
	 * is the superclass's.
	 */
	@Override
	public String doAction(String groupName, String key, String value) {
		return super.doAction(groupName, key,value);
	}

	@Override
	public String writeParam(String key, String value) {
		return super.writeParam(key,value);
	}

	@Override
	public String readAllParam() {
		return super.readAllParam();
	}

	@Override
	public String readParam(String param) {
		return super.readParam(param);
	}

	@Override
	public String readParam(List<String> readIndex) {
		return super.readParam(readIndex);
	}

	@Override
	public OpenTalrarenItem getParam(String parameterIndex) {
		return super.getParam(parameterIndex);
	}

	/**
	 * Returns the 0x02 set by the constructor unless setObjectID has changed it, and the _set
	 * methods read it on each call.
	 */
	@Override
    public int getObjectID() {
		return super.getObjectID();
	}

	@Override
	public void setObjectID(int objectID) {
		super.setObjectID( objectID);
	}

	@Override
	public void setDebugCallback(DebugItf debugListener) {
		super.setDebugCallback(debugListener);
	}




}
