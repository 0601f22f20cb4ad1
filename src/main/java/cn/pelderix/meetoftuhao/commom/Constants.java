package cn.pelderix.meetoftuhao.commom;

public class Constants {
	/**
	 * The app server's base URL. A dotted host name: ServerConfig turns its first label into dc for
	 * the analytics server. Not final, so that a run can point it at another server.
	 */
	public static String HOST = "http://api.service.example";
}
