/*
 * Accepts input made only of digits, spaces and hyphens, strips everything but the digits,
 * requires 13 to 19 of them and then applies the Luhn checksum to decide validity.
 */
package cn.com.evsaria.validation.testers;

public class BankCardTester extends AbstractTester
{
    @Override
    public boolean test(String inputValue)
    {
        boolean valid = false;
        if (testRegex("[\\d -]*", inputValue))
        {
            // Separators are dropped so the length range and checksum see digits only; an empty
            // input ends up false through the length check.
            final String value = inputValue.replaceAll("\\D", "");

            final int length = value.length();

            if (13<= length && 19 >= length)
            {
                valid = matchLuhn(value, length);
            }
        }
        return valid;
    }

    private static boolean matchLuhn(final String rawCardNumbers, final int length)
    {
        boolean valid = true;

        int nCheck = 0;
        // Starting false means the rightmost digit is added as is and every second digit moving
        // left is doubled.
        boolean bEven = false;

        for (int n = length - 1; n >= 0; n--)
        {
            char cDigit = rawCardNumbers.charAt(n);
            int nDigit = Integer.parseInt(String.valueOf(cDigit), 10);
            if (bEven)
            {
                // A doubled digit above 9 is reduced by 9, the same as summing its digits: 7
                // doubles to 14, minus 9 gives 5.
                if ((nDigit *= 2) > 9)
                {
                    nDigit -= 9;
                }
            }
            nCheck += nDigit;
            if(bEven)
            {
                bEven = false;
            }
            else
            {
                bEven = true;
            }
        }
        if (nCheck % 10 != 0)
        {
            valid = false;
        }
        return valid;
    }
}

/* End of file BankCardTester.java */
