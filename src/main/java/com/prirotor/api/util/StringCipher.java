package com.prirotor.api.util;

import org.a.a.f_2;

public class StringCipher {

  /** Returns the processed value, or the given value unchanged if processing fails. */
  public static String crypt(String value, String key, String data) {

    try {

      value = org.a.a.b_2.a(value, org.a.a.e.a_2.a(key).f()).a(f_2.a()).b(data);
    }

    catch (Exception ignored) {
    }

    return value;
  }
}
