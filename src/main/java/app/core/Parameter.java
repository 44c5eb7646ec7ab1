/*
 * Describes one expected parameter: its name, value type, help text and whether it must be
 * supplied.
 */
package app.core;

public final class Parameter {

    public String name;
    public ValueType type;
    public String information;

    private boolean required;

    public Parameter(String name, ValueType type, String information, boolean required) {
        this.name = name;
        this.type = type;
        this.information = information;
        this.required = required;
    }

    /**
     * Reports the required flag as 1 or 0; the validator treats any positive count as mandatory.
     */
    public final int getRequiredCount() {
        return required ? 1 : 0;
    }

}
