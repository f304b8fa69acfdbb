/*
 * Stand-in for the SMS verification SDK's request calls (cn.smssdk.e), an outside service that can't
 * be had here: i() asks for a text code, n() for a voice code, u() submits the code the user typed.
 * The outcomes reach the EventHandlers registered with SMSSDK.
 */
package cn.smssdk;

public class e {

    public static void i(String country, String phone) {
        SMSSDK.sendCode(country, phone, false);
    }

    public static void n(String country, String phone) {
        SMSSDK.sendCode(country, phone, true);
    }

    public static void u(String country, String phone, String code) {
        SMSSDK.submitCode(country, phone, code);
    }
}
