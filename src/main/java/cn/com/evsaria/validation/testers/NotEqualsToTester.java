/*
 * Returns true when the content differs from the configured value: compared as a long if intValue
 * is set, else as a double if floatValue is set, else as a string; numeric content must parse or
 * valueOf throws.
 */
package cn.com.evsaria.validation.testers;

public class NotEqualsToTester extends AbstractValuesTester
{
    @Override
    public boolean test(String content)
    {
        boolean result = false;
        if (intValue != null)
        {
            if (intValue.longValue() != Long.valueOf(content).longValue())
            {
                result = true;
            }
        }
        else if (floatValue != null)
        {
            if (floatValue.doubleValue() != Double.valueOf(content).doubleValue())
            {
                result = true;
            }
        }
        else
        {
            if (!stringValue.equals(content))
            {
                result = true;
            }
        }

        return result;
    }
}

/* End of file NotEqualsToTester.java */
