package ZaldaRia;

/**
 * A component kept in a ComponentList: found by id, initialized with the others.
 */
public interface ManagedComponent
{
    /**
     * The id the list uses to look the component up.
     */
    int getId();

    void initialize() throws ProcedureException;
}
