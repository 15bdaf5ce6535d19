package ZaldaRia;

class BaseZlibStreamStub extends BaseZlibStream {

}
