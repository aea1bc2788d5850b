/*
 * Adds a reference value to the validator base for content to be compared against. The value is
 * held as a Long, a Double or a String, and a subclass reads whichever one its setter filled.
 */
package cn.com.evsaria.validation.testers;

/**
 * 与一个设定值比较的校验
 */
public abstract class AbstractValuesTester extends AbstractTester
{
    protected Long intValue;
    protected Double floatValue;
    protected String stringValue;

    public void setIntValue(Long intValue)
    {
        this.intValue = intValue;
    }

    public void setFloatValue(Double floatValue)
    {
        this.floatValue = floatValue;
    }

    public void setStringValue(String stringValue)
    {
        this.stringValue = stringValue;
    }
}
