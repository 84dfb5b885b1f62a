// Stand-in for the MTOP client SDK's HTTP method enum (the SDK is not served by any registry here).
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET,
    POST
}
