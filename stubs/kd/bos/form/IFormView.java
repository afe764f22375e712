// Stand-in of the host platform's form view.
package kd.bos.form;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);
}
