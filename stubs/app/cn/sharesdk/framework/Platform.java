package cn.sharesdk.framework;

/** Stand-in for the ShareSDK share/sign-in platform (a service not rebuilt): the type only. */
public class Platform {
}
