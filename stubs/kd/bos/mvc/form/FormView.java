// Stand-in of the host platform's form view: keeps the messages, forms and actions it was asked to show.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class FormView implements IFormView {

    private final String pageId;

    private final PageCache pageCache = new PageCache();

    private final List<String> messages = new ArrayList<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();

    private final List<IFormView> sentActions = new ArrayList<>();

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
