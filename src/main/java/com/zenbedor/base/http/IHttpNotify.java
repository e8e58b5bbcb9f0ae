/*
 * Callback contract reporting an HttpSession's start with its total length, each received chunk
 * with running and total lengths, and its finish or failure.
 */
package com.zenbedor.base.http;

public interface IHttpNotify{
    public void IHttpNotifyStart(HttpSession conn, int iTotalLength, HttpResult result);
    public void IHttpNotifyFinish(HttpSession conn, HttpResult err);
    public void IHttpNotifyFailed(HttpSession conn, HttpResult err);
    public void IHttpNotifyProgress(HttpSession conn, int iCurrentLength, int iTotalLength, byte[] pData, int iDataLen);
}
