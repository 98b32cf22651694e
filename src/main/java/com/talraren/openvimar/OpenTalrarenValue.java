package com.talraren.openvimar;

/**
 * @brief Classe che contiene le informazioni di un parametro.
 *
 * Struttura generica di un JSON decodificato e mappato in questi oggetti
 * {"Description":"",
 *      "Order":0,
 *      "Values":
 *              [   {"Label":"","Value":""},
 *                  {"Label":"","Value":""},
 *                  {"Label":"","Value":""}
 *              ],
 *     "Visible":true},
 *
 */

class OpenTalrarenValue {

    public OpenTalrarenValue() {

    }

    //-------------------------------------------------------------------------------------
    public OpenTalrarenValue(String value,String label) {
        // The argument order is value then label, the reverse of the JSON layout above.
        this.value = value;
        this.label = label;
    }

    //-------------------------------------------------------------------------------------
    String getValue() {
        return this.value;
    }

    //-------------------------------------------------------------------------------------
    void setValue(  String newValue) {
        this.value = newValue;
    }

    //-------------------------------------------------------------------------------------
    String getLabel() {
        return this.label;
    }

    //-------------------------------------------------------------------------------------
    void setLabel( String newValue) {
        this.label = newValue;
    }



    /**
     * The value is also used as the parameter index, so it must be unique within one parameter's
     * Values list.
     */
    private String value; // utilizzato anche come indice del parametro
    private String label; // solo indicativo
}
