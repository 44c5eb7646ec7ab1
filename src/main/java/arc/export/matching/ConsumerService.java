package arc.export.matching;

import app.core.ResourceEntry;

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
    
}
