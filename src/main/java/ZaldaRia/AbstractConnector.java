package ZaldaRia;

//
// An abstract connector with no members of its own.
//

public abstract class AbstractConnector extends Connector {
}
