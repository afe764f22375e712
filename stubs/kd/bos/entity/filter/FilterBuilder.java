// Stand-in of the host platform's filter builder: renders a filter condition as text, "(" + per row "field compare values logic " + ")".
package kd.bos.entity.filter;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.MainEntityType;

/**
 * Renders the filter rows as display text only and ignores the entity type it is given, unlike the
 * platform's builder, which resolves the row field names against that type's metadata.
 */
public class FilterBuilder {

    private static final Map<String, String> COMPARE_TEXT = new HashMap<>();

    static {
        COMPARE_TEXT.put("=", "等于");
        COMPARE_TEXT.put("!=", "不等于");
        COMPARE_TEXT.put(">", "大于");
        COMPARE_TEXT.put(">=", "大于等于");
        COMPARE_TEXT.put("<", "小于");
        COMPARE_TEXT.put("<=", "小于等于");
        COMPARE_TEXT.put("in", "在其中");
        COMPARE_TEXT.put("not in", "不在其中");
        COMPARE_TEXT.put("like", "包含");
        COMPARE_TEXT.put("is null", "为空");
        COMPARE_TEXT.put("is not null", "不为空");
    }

    private final FilterCondition filterCondition;

    private String filterStringDesc;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }

    public void buildFilter() {
        StringBuilder desc = new StringBuilder("(");
        for (SimpleFilterRow row : filterCondition.getFilterRow()) {
            String values = row.getValue().stream().map(value -> String.valueOf(value.getValue()))
                    .collect(Collectors.joining(","));
            desc.append(row.getLeftBracket()).append(row.getFieldName()).append(' ')
                    .append(COMPARE_TEXT.getOrDefault(row.getCompareType(), row.getCompareType()))
                    .append(values.isEmpty() ? "" : " " + values).append(row.getRightBracket())
                    .append("1".equals(row.getLogic()) ? " 或者 " : " 并且 ");
        }
        filterStringDesc = desc.append(')').toString();
    }

    public String getFilterStringDesc() {
        return filterStringDesc;
    }
}
