// Stand-in for the Spigot API: empty marker class whose presence marks the server as Spigot.
package org.spigotmc.event.entity;

public class EntityMountEvent {}
