package app;

public final class Config {
}
