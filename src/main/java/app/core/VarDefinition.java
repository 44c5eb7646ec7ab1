/*
 * Name and value pair; VarsubCommand leaves value null for a bare -name.
 */
package app.core;

final class VarDefinition {
    public String name;
    public String value;

    public VarDefinition(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
