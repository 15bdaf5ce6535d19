package ZaldaRia;

class BaseHandler extends BaseNode2 {
}
