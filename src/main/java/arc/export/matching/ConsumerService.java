package arc.export.matching;

import app.core.ResourceEntry;
import arc.expression.ExpressionParser;
import java.util.List;

/**
 * A range within a chunk, together with a size.
 *
 */
public class ConsumerService {
    
    private ResourceEntry chunk;
    
    private long start;
    
    private long end;
    
    private long size;
    
    
    public ConsumerService(ResourceEntry chunk, long start, long end, long size) {
        this.chunk = chunk;
        this.start = start;
        this.end = end;
        this.size = size;
    }
    
    
    /**
     * Gets the chunk containing the data represented.
     */
    public ResourceEntry getChunk() {
        return chunk;
    }
    
    public long getStart() {
        return start;
    }
    
    public long getEnd() {
        return end;
    }
    
    public long getSize() {
        return size;
    }
    
    
    @Override
    public String toString() {
        return "[" +getStart() +"-" +getEnd() +":" +getChunk().label +": size=" +size +"]";
    }
    

    /**
     * Find the {@code ConsumerService} in a list of parsers at a given location.
     *
     */
    public static class Addition {
        private List parsers;

        public Addition(List parsers) {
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
}
