package ZaldaRia;
public class StringUtils {}
