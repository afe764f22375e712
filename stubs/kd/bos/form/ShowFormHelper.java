// Stand-in of the host platform's form helper: a list parameter for an entity, shown in the F7 list form.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {

    private ShowFormHelper() {
    }

    public static ListShowParameter createShowListForm(String entityNumber, boolean isMultiSelect, int f7Style,
                                                       boolean isShowUsed) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entityNumber);
        parameter.setFormId("bos_listf7");
        parameter.setMultiSelect(isMultiSelect);
        return parameter;
    }
}
