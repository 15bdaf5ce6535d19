/*
 * Holds one named command argument with an untyped value; the constructor sets typeName to
 * "String".
 */
package ZaldaRia;

public class CommandParameter 
{
public String name;
public Object value;
/**
 * The constructor never sets this, so it stays 0, which equals KIND_SIMPLE.
 */
public int kind;
public String typeName;

public CommandParameter (String name, Object value)
{
	this.name = name;
	this.value = value;
	this.typeName = "String";
}

public static final int KIND_SIMPLE = 0;
public static final int KIND_LIST = 1;
public static final int KIND_NESTED = 2;
}
