// Stand-in of the host platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    String getPageId();

    IPageCache getPageCache();

    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);

    IDataModel getModel();

    void showErrorNotification(String message);

    FormShowParameter getFormShowParameter();

    <T> T getService(Class<T> serviceClass);
}
