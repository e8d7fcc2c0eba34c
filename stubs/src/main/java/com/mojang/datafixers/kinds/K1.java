// Stand-in for DataFixerUpper (com.mojang.datafixers.kinds.K1): a type-constructor marker.
package com.mojang.datafixers.kinds;

public interface K1 {
}
