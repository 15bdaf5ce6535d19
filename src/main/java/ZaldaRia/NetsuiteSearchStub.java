package ZaldaRia;

class NetsuiteSearchStub extends BaseNode2 {
}
