/*
 * Table tests of TextUtil's two format checks: isMobileNum accepts exactly eleven digits starting
 * with 1, and isPassword accepts six to twenty ASCII letters or digits. Each bad case breaks one
 * rule, such as length, a letter, a space, an underscore or non-ASCII characters. The input string
 * is the assertion message, so a failure names the case.
 */
package com.caltevan.shuttle.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The phone and password rules that Login, FindPassword, ResetPassword and UpdatePassword check. */
public class TextUtilTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWithOne() {
        String[] good = {"13800138001", "10000000000", "19999999999"};
        String[] bad = {"", "1380013800", "138001380012", "23800138001", "1380013800a", "1380013800 ", "+8613800138"};
        for (String s : good) assertEquals(s, true, TextUtil.isMobileNum(s));
        for (String s : bad) assertEquals(s, false, TextUtil.isMobileNum(s));
    }

    @Test
    public void passwordIsSixToTwentyLettersOrDigits() {
        String[] good = {"abc123", "ABCDEF", "123456", "aB3dE6gH9jK2mN5pQ8sT"};
        String[] bad = {"", "abc12", "aB3dE6gH9jK2mN5pQ8sT1", "abc12!", "abc 123", "abc_123", "密码密码密码"};
        for (String s : good) assertEquals(s, true, TextUtil.isPassword(s));
        for (String s : bad) assertEquals(s, false, TextUtil.isPassword(s));
    }
}
