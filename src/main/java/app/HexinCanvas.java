/*
 * Concrete BaseCanvas that only inherits the full-screen show handling.
 */
package app;

final class HexinCanvas extends BaseCanvas {
    HexinCanvas(HexinMidlet midlet) {

    }
}
