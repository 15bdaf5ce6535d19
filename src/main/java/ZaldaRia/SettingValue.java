package ZaldaRia;

/**
 * One named value of a SettingsTree.
 */
class SettingValue
{
    String name;
    String value;

    SettingValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
