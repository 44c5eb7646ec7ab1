package app.core;

/**
 * Entry cursor over one entry: peek(0) sees it until next takes it.
 */
public final class SingleEntryCursor implements EntryCursor, Cloneable {
    private final EvalContext2 entry;
    private boolean taken;

    public SingleEntryCursor(EvalContext2 entry) {
        this.entry = entry;
    }

    @Override
    public EvalContext2 peek(int relativeIndex) {
        return relativeIndex == 0 && !taken ? entry : null;
    }

    @Override
    public boolean hasNext() {
        return !taken && entry != null;
    }

    @Override
    public EvalContext2 next() {
        EvalContext2 e = peek(0);
        taken = true;
        return e;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public long totalSize() {
        return entry == null ? 0 : 1;
    }

    @Override
    public long getMark() {
        return entry == null ? 0 : entry.getSize();
    }
}
