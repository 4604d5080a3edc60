/*
 * Names of report event types, kept on an annotation that @Target({}) lets annotate no
 * declaration.
 */
package com.lorretec.game;

import java.lang.annotation.Target;

/*
    上报字段
 */
@Target({})
public @interface Report {
    String REGISTER = "REGISTER";
    String LOGIN = "LOGIN";
    String PAY = "PAY";
    String LEVEL = "LEVEL";
    String EXIT = "EXIT";
}
