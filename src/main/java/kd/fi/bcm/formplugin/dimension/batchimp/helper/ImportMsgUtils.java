// Localized messages of the dimension member batch import and of its shared validators.
package kd.fi.bcm.formplugin.dimension.batchimp.helper;

import kd.bos.dataentity.resource.ResManager;

/**
 * Each text is loaded under the key "ImportMsgUtils_" plus its number within this project. The
 * numbers therefore have to stay unique, and a reused number would pick up another message's
 * translation.
 */
public class ImportMsgUtils {
    private static final String PROJECT = "fi-bcm-formplugin";

    /**
     * The Chinese literal is passed together with its key, so the key and the text must stay
     * paired when either is edited.
     */
    private static String msg(String text, int n) {
        return ResManager.loadKDString(text, "ImportMsgUtils_" + n, PROJECT);
    }

    public static String onlySupportNumberAsUniqueKey() { return msg("仅支持以编码作为唯一标识导入。", 0); }
    public static String specificModelFirst() { return msg("请先指定体系。", 1); }
    public static String specificDimensionFirst() { return msg("请先指定维度。", 2); }
    public static String noChoiseCslscheme() { return msg("请先选择组织视图。", 3); }
    public static String unexpectedInsertFail() { return msg("新增成员失败，请重试。", 4); }
    public static String sourceMemberNotExistOrNonShareType() { return msg("源成员不存在或不是共享类型。", 5); }
    public static String currentNumberNotExists() { return msg("当前编码的成员不存在。", 6); }
    public static String numberIsNull() { return msg("编码不能为空。", 7); }
    public static String nameIsNull() { return msg("名称不能为空。", 8); }
    /**
     * Formatting happens after loading, so every translation must keep exactly one %s. A null
     * number prints as "null".
     */
    public static String memberNotExists(String number) { return String.format(msg("编码为%s的成员不存在。", 9), number); }
    public static String memberAlreadyExists(String number) { return String.format(msg("编码为%s的成员已存在。", 10), number); }
    public static String parentNotExists(String number) { return String.format(msg("上级编码为%s的成员不存在。", 11), number); }
    public static String parentIsSelf() { return msg("上级成员不能是成员自身。", 12); }
    public static String parentIsNull() { return msg("新增成员的上级编码不能为空。", 13); }
}
