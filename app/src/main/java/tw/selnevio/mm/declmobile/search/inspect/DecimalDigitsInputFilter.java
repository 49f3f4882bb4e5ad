package tw.selnevio.mm.declmobile.search.inspect;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input filter that limits an EditText to a set count of integer and decimal digits.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    Pattern mPattern;                   //定義正規表達式

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {      //依位數與小數位數建立允許的輸入格式
        // For (5,2): at most 3 integer digits and 2 decimal digits, so "123.45" matches.
        mPattern = Pattern.compile("[0-9]{0,"
                + (digitsBeforeZero-digitsAfterZero) + "}+((\\.[0-9]{0," + digitsAfterZero
                + "})?)||(\\.)?");
        //  [0-9]{0,n}+ 為整數部分，最多 digitsBeforeZero-digitsAfterZero 位
        //  (\\.[0-9]{0,m})? 為可有可無的小數部分，最多 digitsAfterZero 位
        //  || 之間的空選項允許空字串，(\\.)? 允許單獨的小數點
    }
    //source:   新輸入的字串
    //start:    source 中新輸入內容的起始位置
    //end:      source 中新輸入內容的結束位置
    //dest:     輸入之前文字框的內容
    //dstart:   dest 中被取代範圍的起始位置
    //dend:     dest 中被取代範圍的結束位置
    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The text as it would be after the edit is checked, so no input that breaks the format
        // is let in.
        Matcher matcher = mPattern.matcher(new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()));  //檢查輸入之後的內容是否符合格式

        if (!matcher.matches()) {
            // Returning "" drops the new input; returning null keeps it unchanged.
            return "";
        }
        return null;
    }
}
