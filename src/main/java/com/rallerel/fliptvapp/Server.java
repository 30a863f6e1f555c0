/*
 * Holds one server entry: an id, a host, a MAC string, optional credentials and an active flag.
 * Credentials are used only when useCredential is set. A static Vector shared by all code acts as
 * the registry. Every static method locks that Vector while adding, updating, reading, counting or
 * clearing. updateServer looks servers up by their id field, while getServer uses the id as a
 * position in the Vector.
 */
package com.rallerel.fliptvapp;

import java.io.Serializable;
import java.util.Vector;

public class Server implements Serializable {
    /**
     * A fixed value, so that the serialized form of a Server is read back as the same version.
     */
    private static final long serialVersionUID = 11L;
    int id;
    String host;
    String mac;
    String username = "";
    String password = "";
    boolean useCredential;
    boolean active;
    /**
     * One registry shared by every caller in the process.
     */
    static Vector<Server> servers = new Vector<>();
    public Server(int id,String host,String mac){
        this.id = id;
        this.host = host;
        this.mac = mac;
    }
    public void setCredential(String username,String password){
        this.username = username;
        this.password = password;
    }
    public void useCredential(boolean use){
        this.useCredential = use;
    }
    /**
     * Resets the credentials to the same empty values a new Server starts with.
     */
    public void clearCredential(){
        this.useCredential = false;
        this.username = "";
        this.password = "";
    }
    public void setActive(boolean is_active){
        this.active = is_active;
    }
    public int getId(){
        return this.id;
    }
    public void setHost(String host){this.host = host; }
    public void setMac(String mac){this.mac = mac;}
    public String getHost(){ return this.host;}
    public String getUsername(){ return this.username;}
    public String getPassword(){ return this.password;}
    public boolean isCredetialUsed(){ return this.useCredential;}
    public boolean isActive(){ return this.active;}
    public String getMac(){ return this.mac;}

    public static Vector<Server> getServers()
    {
        synchronized (servers)
        {
            // Returns the shared Vector itself, so changes made through it reach every caller. The
            // lock covers only the return.
            return servers;
        }
    }

    public static void addServer(Server server)
    {
        synchronized (servers) {
            servers.add(server);
        }
    }

    public static void updateServer(int id, String host, String mac, String username,String password,
    boolean credit, boolean isactive){
        synchronized (servers){
            // Updates only the first server whose id matches and overwrites all of its fields. If
            // no server has the id, nothing changes.
            for(Server s : servers) {
                if (s.getId() != id) continue;
                s.setHost(host);
                s.setMac(mac);
                s.setCredential(username,password);
                s.useCredential(credit);
                s.setActive(isactive);
                break;
            }
        }
    }

    public static Server getServer(int id)
    {
        synchronized (servers)
        {
            // The id is used as a position, not matched against getId, so getServer(2) returns the
            // third server added. A position outside the Vector throws
            // ArrayIndexOutOfBoundsException.
            return servers.get(id);
        }
    }

    public static int count()
    {
        synchronized (servers)
        {
            return servers.size();
        }
    }

    public static void clear()
    {
        synchronized (servers)
        {
            servers.clear();
        }
    }
}
