package arc.export.matching;

import arc.expression.ExpressionParser;

import java.util.List;

/**
 * Find the {@code ConsumerService} in a list of parsers at a given location.
 *
 */
public class ConsumerService$Addition {
    private List parsers;

    public ConsumerService$Addition(List parsers) {
        this.parsers = parsers;
    }

    public ConsumerService locate(long position) {
        long index = position;
        for(ExpressionParser addition : ((List<ExpressionParser>)(parsers))) {
            long count = addition.getIndex();
            if(index < count) {
                //
                //  Index lies within this addition
                int entryIndex = ((int)index);
                ConsumerService presume = addition.getEntry(entryIndex);
                return presume;
            }
            index -= addition.getIndex();
        }
        //
        //  Access location outside range
        return null;
    }
}
