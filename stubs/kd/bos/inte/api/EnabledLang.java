// Stand-in of the host platform's enabled language: its number is a Lang name such as zh_CN.
package kd.bos.inte.api;

public class EnabledLang {

    private final String number;

    public EnabledLang(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
