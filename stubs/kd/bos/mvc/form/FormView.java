// Stand-in of the host platform's form view: keeps the messages, forms and actions it was asked to show.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormView implements IFormView {

    private final String pageId;

    private final PageCache pageCache = new PageCache();

    private final List<String> messages = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<IFormView> sentActions = new ArrayList<>();

    private final List<String> errorNotifications = new ArrayList<>();

    private final DynamicObject dataEntity = new DynamicObject(new DynamicObjectType(null));

    private final FormShowParameter formShowParameter = new FormShowParameter();

    public FormView(String pageId) {
        this.pageId = pageId;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentActions.add(view);
    }

    @Override
    public IDataModel getModel() {
        return dataEntity::getDynamicObjectCollection;
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    /** The view's services: its page cache; any other service is not there (null). */
    @Override
    public <T> T getService(Class<T> serviceClass) {
        return serviceClass.isInstance(pageCache) ? serviceClass.cast(pageCache) : null;
    }

    /** The form's data, which the model reads. */
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<IFormView> getSentActions() {
        return sentActions;
    }
}
