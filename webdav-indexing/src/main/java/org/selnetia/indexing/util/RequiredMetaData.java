package org.selnetia.indexing.util;

import java.util.StringTokenizer;

/**
 * This class is responsible for the metadata manipulation.
 */
public class RequiredMetaData {
    /**
     * isRequired is true only for exactly "yes"; "Yes", "no", any other text and null all read as
     * not required.
     */
    private static final String REQUIRED_TRUE="yes";
    private static final String REQUIRED_FALSE="no";
    public static final String LEVEL_EDITION = "edition";
    public static final String LEVEL_PUBLICATION = "publication";
    public static final String  INPUT_TEXT = "text";
    public static final String INPUT_TEXTAREA = "textarea";
    public static final String INPUT_SELECT = "select";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_DATE="date";
    public static final String DEFAULT_DATE_FORMAT="dd/MM/yyyy";

    private String name;
    private String label;
    private String input;
    private String type;
    private String choicelist;
    private String[] choiceListArray;
    private String requiredData;
    private String level;
    private String value;
    private String comment;
    private String format;
    private String userChoice;
    // Entries start modifiable until setModifiable(false) is called.
    private boolean modifiable = true;

    /**
     * Set modifiable attribute for metadata entry.
     * @param modifiable boolean
     */
    public void setModifiable(boolean modifiable) {
      this.modifiable = modifiable;
    }

    /**
     * Get modifiable state.
     * @return boolean
     */
    public boolean isModifiable() {
      return modifiable;
    }

    /**
     * Get the user's choice for this metadata entry.
     * @return String
     */
    public String getUserChoice(){
      return userChoice;
    }

    /**
     * Set user's choice for this metadata entry.
     */
    public void setUserChoice(String choice){
      this.userChoice = choice;
    }

    /**
     * Get the input type.
     * @return String
     */
    public String getInput(){
      return input;
    }

    /**
     * Get the comment field of this metadata entry.
     * @return String
     */
    public String getComment() {
      // Null reads as "" here and in getValue; the other getters return null as stored.
      if (comment == null) {
        return "";
      }
      else {
        return comment;
      }
    }

    /**
     * Get default value for this metadata entry.
     * @return String
     */
    public String getValue() {
      if (value == null) {
        return "";
      }
      else {
        return value;
      }
    }

    /**
     * Get format field of this metadata entry.
     * @return String
     */
    public String getFormat() {
      return format;
    }

    /**
     * Get the label that should be displayed for this metadata entry.
     * @return String
     */
    public String getLabel() {
      return label;
    }

    /**
     * Get the level of this metadata entry, i.e. whether it refers to publication or edition.
     * @return String
     */
    public String getLevel() {
      return level;
    }

    /**
     * Get the name of this metadata entry.
     * @return String
     */
    public String getName() {
      return name;
    }

    /**
     * Get the value representing whether a metadata entry is required or not.
     * @return boolean
     */
    public boolean isRequired() {
        if (requiredData == null) return false;
        if (requiredData.equals(REQUIRED_TRUE)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Get the value representing the type of this metadata entry.
     * @return type
     */
    public String getType() {
      return type;
    }

    /**
     * Parse choicelist string and return array containing each value specified by choicelist.
     * @return array containing values specified by choicelist.
     */

    public String[] getChoiceList() {
      // Null choicelist gives null, not an empty array; an empty string gives a zero-length array.
      if (choicelist == null) {
        return null;
      }

      // The array is built on the first call and reused afterwards. It is not rebuilt when
      // setChoicelist is called later.
      if (choiceListArray == null) {
        // Empty tokens are skipped and spaces kept: "a,,b" gives {"a","b"} and "a, b" gives {"a","
        // b"}. countTokens gives the exact array size.
        StringTokenizer strToken = new StringTokenizer(choicelist, ",");
        choiceListArray = new String[strToken.countTokens()];
        int i = 0;
        while (strToken.hasMoreTokens()) {
          choiceListArray[i] = strToken.nextToken();
          i++;
        }
      }

      // Callers get the cached array, so changing its elements changes what later calls return.
      return choiceListArray;
    }

  /**
   * Sets the choicelist attribute.
   * @param choicelist choice list
   */
    public void setChoicelist(String choicelist) {
      this.choicelist = choicelist;
    }

    /**
     * Sets comment attribute.
     * @param comment comment
     */
    public void setComment(String comment) {
      this.comment = comment;
    }

    /**
     * Sets the value attribute.
     * @param value value
     */
    public void setValue(String value) {
      this.value = value;
    }

    /**
     * Sets format atribute.
     * @param format
     */
    public void setFormat(String format) {
      this.format = format;
    }

    /**
     * Sets label attribute.
     * @param label label to be displayed.
     */
    public void setLabel(String label) {
      this.label = label;
    }

    /**
     * Sets level attribute.
     * @param level level
     */
    public void setLevel(String level) {
      this.level = level;
    }

    /**
     * Sets name attribute.
     * @param name name of metadata entry
     */
    public void setName(String name) {
      this.name = name;
    }

    /**
     * Sets required attribute.
     * @param requiredData
     */
    public void setRequiredData(String requiredData) {
      // Stored as given. Only an exact "yes" counts as required. The boolean overload writes "yes"
      // or "no".
      this.requiredData = requiredData;
    }

    /**
     * Sets required attribute.
     * @param isRequired boolean value
     */
    public void setRequiredData(boolean isRequired) {
      if (isRequired) {
        this.requiredData = REQUIRED_TRUE;
      }
      else {
        this.requiredData = REQUIRED_FALSE;
      }

    }

    /**
     * Sets the type attribute.
     * @param type
     */
      public void setType(String type) {
      this.type = type;
    }

    /**
     * Set the input type.
     * @param input
     */
    public void setInput(String input) {
      this.input = input;
    }


    /**
     * To String method for debug. In this manner we can see all the field of the object.
     */
    public String toString() {
      // Prints raw fields, so nulls show as "null", unlike getValue and getComment. input and
      // userChoice are not included.
      return "RequiredMetaData: "+ name + "\n" +
								"                  label: " + label + "\n" +
								"                  type: " + type + "\n" +
								"                  choiceList: " + choicelist + "\n" +
								"                  required: " + requiredData + "\n" +
								"                  level: " + level + "\n" +
								"                  value: " + value + "\n" +
								"                  comment: " + comment + "\n" +
								"                  format: " + format + "\n" +
								"                  modifiable: " + modifiable + "\n";
    }
}
