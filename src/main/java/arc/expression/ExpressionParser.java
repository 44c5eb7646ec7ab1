package arc.expression;

import arc.archive.ca.impl.io.ArchiveReader;
import arc.export.matching.ConsumerService;

import java.util.List;

/**
 * One table-of-contents block of an archive: the number of entries it lists and, read when
 * first asked for, the entries themselves.
 */
public final class ExpressionParser {

    private ArchiveReader reader;
    private long position;
    private int count;
    private List entries;

    public ExpressionParser(ArchiveReader reader, long position, int count) {
        this.reader = reader;
        this.position = position;
        this.count = count;
    }

    public long getIndex() {
        return count;
    }

    public ConsumerService getEntry(int index) {
        if (entries == null) {
            entries = reader.readEntriesAt(position);
        }
        return (ConsumerService) entries.get(index);
    }
}
