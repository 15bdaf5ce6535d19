package ZaldaRia;

public class Sha384Params extends AlgorithmParams {
    public Sha384Params() {
        size = 384;
        id = 104;
        try { init(); } catch (Exception ex) {}
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Sha384Params sp = new Sha384Params();
        copyTo(sp);
        return sp;
    }

}
