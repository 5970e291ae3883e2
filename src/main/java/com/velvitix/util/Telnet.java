/*
 * Extends FtpClient and adds only an empty main method.
 */
package com.velvitix.util;

import stubs.sun.net.ftp.FtpClient;

public class Telnet extends FtpClient{

    public static void main(String[] args){

    }

}
