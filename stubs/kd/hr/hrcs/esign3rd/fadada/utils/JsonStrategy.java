// Stand-in of the e-signature service client's JSON strategy: how requests and responses are written as JSON.
package kd.hr.hrcs.esign3rd.fadada.utils;

public interface JsonStrategy {

    String toJson(Object object);
}
