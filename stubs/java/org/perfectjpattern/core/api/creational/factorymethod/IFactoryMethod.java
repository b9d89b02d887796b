// Stand-in for the one interface the SDK uses from the PerfectJPattern library, which no package
// registry serves: a factory method that creates an instance of T.
package org.perfectjpattern.core.api.creational.factorymethod;

public interface IFactoryMethod<T> {
    T create();
}
