// Parses a date cell of the sheet, written as yyyy-MM-dd or yyyy/MM/dd.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

public class ImportText2DateUtils {

    public static Date dateStr2Date(String text) {
        String value = text == null ? "" : text.trim();
        String pattern = value.contains("/") ? "yyyy/MM/dd" : "yyyy-MM-dd";
        // The pattern requires a four-digit year and a one- or two-digit month and day, which
        // rejects trailing text a plain parse would accept.
        if (value.matches("\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}")) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Non-lenient parsing rejects out-of-range parts such as month 13 instead of rolling
            // them into the next year.
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
                // reported below
            }
        }
        // Every failure, including null, empty or mixed-separator input, ends in the same
        // localized error that carries the trimmed value.
        throw new KDBizException(String.format(ResManager.loadKDString("日期格式不正确：%s，请使用yyyy-MM-dd或yyyy/MM/dd。",
                "ImportText2DateUtils_0", "fi-bcm-formplugin"), value));
    }
}
