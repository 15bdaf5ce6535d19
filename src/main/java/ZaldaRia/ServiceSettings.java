package ZaldaRia;

/** Base of the service settings objects. */
abstract class ServiceSettings {
}
