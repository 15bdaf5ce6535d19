package ZaldaRia;

interface TimestampSource {
    public long getTotalRead();
}
