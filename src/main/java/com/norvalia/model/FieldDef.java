package com.norvalia.model;

/**
 * One input of a bill-payment form, from UB_GetFieldList: FLDID, FLDNAME, FLDTYPE
 * ("master", "choice", "Numeric" or text), MAXLEN, ISPF (primary field, needed to verify the
 * bill), ISAF (amount field) and ISMND (mandatory).
 */
public class FieldDef {

    private String id = "";
    private String name = "";
    private String type = "";
    private int maxLength;
    private int primaryField;
    private int amountField;
    private boolean mandatory;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getMaxLength() { return maxLength; }
    public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
    public int getPrimaryField() { return primaryField; }
    public void setPrimaryField(int primaryField) { this.primaryField = primaryField; }
    public int getAmountField() { return amountField; }
    public void setAmountField(int amountField) { this.amountField = amountField; }
    public boolean isMandatory() { return mandatory; }
    public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
}
