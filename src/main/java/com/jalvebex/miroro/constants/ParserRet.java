package com.jalvebex.miroro.constants;

/**
 * A parsed answer: the envelope's code and message, and what the parser made of its data.
 */
public class ParserRet {
    public int mRc = -1;
    public String mMessage;
    public Object mData;
}
