/*
 * Holds one controllable item of an object: its name, the requested action and value, the current
 * value, the category, the type, numeric limits, and lists of allowed values and actions. The
 * request builders read it directly. OpenTalrarenDoaction uses name, type and action_value.
 * OpenTalrarenGetstatus uses the name. Setters are package-private, so code outside
 * com.talraren.openvimar can read items through the public getters but cannot change them.
 */
package com.talraren.openvimar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpenTalrarenItem {

    // ID DI OGNI OGGETTO/SOTTOOGGETTO
    protected int id;

    protected String name;
    protected String action;
    protected String action_value;
    protected String current_value;
    protected int icurrent_value;
    protected String category;
    /**
     * The default is "string", so an item whose type was never set is written quoted by
     * OpenTalrarenDoaction.toJsonString.
     */
    protected String type = TYPE_STRING;
    protected int min;
    protected int max;
    protected int step;
    /**
     * Both collections start empty, so their getters return null only after a setter has stored
     * null.
     */
    protected HashMap<String, OpenTalrarenValue> allowed_values = new HashMap<String, OpenTalrarenValue>();
    protected List<OpenTalrarenAction> allowed_actions = new ArrayList<OpenTalrarenAction>();
    protected int polling_required;

    public OpenTalrarenItem() {
    }

    /**
     * Sets only the id; every other field keeps its default.
     */
    public OpenTalrarenItem(int num)
    {
        this.id = num;
    }
    /**
     * This is the only constructor that sets parent, and it leaves id at 0. The other constructors
     * leave parent null.
     */
    public OpenTalrarenItem(OpenTalrarenObject openTalrarenObject) {
        this.parent = openTalrarenObject;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    String getAction() {
        return action;
    }

    void setAction(String action) {
        this.action = action;
    }

    String getAction_value() {
        return action_value;
    }

    void setAction_value(String action_value) {
        this.action_value = action_value;
    }

    public String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    public String getCurrent_value() {
        return current_value;
    }

    void setCurrent_value(String current_value) {
        this.current_value = current_value;
    }

    public int getIcurrent_value() {
        return icurrent_value;
    }

    void setIcurrent_value(int icurrent_value) {
        this.icurrent_value = icurrent_value;
    }

    public int getId() {
        return id;
    }

    void setId(int id) {
        this.id = id;
    }


    public String getCategory() {
        return category;
    }

    void setCategory(String category) {
        this.category = category;
    }

    public int getMin() {
        return min;
    }

    void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    void setMax(int max) {
        this.max = max;
    }

    public int getStep() {
        return step;
    }

    void setStep(int step) {
        this.step = step;
    }

    HashMap<String, OpenTalrarenValue> getAllowed_values() {
        return allowed_values;
    }

    void setAllowed_values(HashMap<String, OpenTalrarenValue> allowed_values) {
        this.allowed_values = allowed_values;
    }

    List<OpenTalrarenAction> getAllowed_actions() {
        return allowed_actions;
    }

    void setAllowed_actions(List<OpenTalrarenAction> allowed_actions) {
        this.allowed_actions = allowed_actions;
    }

    int getPolling_required() {
        return polling_required;
    }

    void setPolling_required(int polling_required) {
        this.polling_required = polling_required;
    }


    protected OpenTalrarenObject parent;

    /**
     * OpenTalrarenDoaction compares type against the literals "string" and "int", so these two
     * values must stay equal to those literals.
     */
    static final String TYPE_STRING = "string";
    static final String TYPE_INT = "int";
    /**
     * The array types are not handled by OpenTalrarenDoaction.toJsonString, so such items are left
     * out of the request.
     */
    static final String TYPE_STRING_ARRAY = "stringarray";
    static final String TYPE_INT_ARRAY = "intarray";
}
