/*
 * Builds a random string of the given length from digits and letters of both cases using
 * SecureRandom. A length of 0 gives an empty string.
 */
package com.dorvaza.utils;

import java.security.SecureRandom;

public class StringHelper {

    public static String randomString(int len){
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder( len );
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }
}
