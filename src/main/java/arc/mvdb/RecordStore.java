/*
 * Holds a record store's name, description and display colour, fixed at construction in final
 * fields and read back through getters.
 */
package arc.mvdb;

import java.awt.Color;

public class RecordStore {
    private final String name;
    private final String description;
    private final Color color;

    public RecordStore(String name, String description, Color color) {
        this.name = name;
        this.description = description;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Color getColor() {
        return color;
    }
}
