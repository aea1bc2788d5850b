/*
 * Base for content validators: each subclass implements test, and testRegex gives it a null-safe
 * check that the whole string matches a regular expression.
 */
package cn.com.evsaria.validation.testers;

import java.util.regex.Pattern;

/**
 * 输入内容校验
 */
public abstract class AbstractTester
{
    public abstract boolean test(String content);

    /** 整个value匹配regex时为true */
    protected boolean testRegex(String regex, String value)
    {
        return value != null && Pattern.compile(regex).matcher(value).matches();
    }
}
