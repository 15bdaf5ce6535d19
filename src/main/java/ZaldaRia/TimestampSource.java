package ZaldaRia;

interface TimestampSource {
    public long nowMillis();
}
