/**
 * The page that a host print file ('*winprt*') is printed on.
 */
public class PrintPlane {
}
