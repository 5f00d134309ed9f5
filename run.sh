#!/usr/bin/env bash
# Starts the program: builds it (tests skipped), lays out Tomcat 9 under target/, deploys the war
# as webapps/proiectTomcat and the WebDAV server (stubs/webdav) as webapps/webdav, then runs
# Tomcat in the foreground from its bin/. PORT sets the HTTP port (8080).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
TOMCAT=target/apache-tomcat-9.0.98

mvn -B -q install -DskipTests
if [ ! -d "$TOMCAT" ]; then
	mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
		-Dartifact=org.apache.tomcat:tomcat:9.0.98:tar.gz -DoutputDirectory=target
	tar xzf target/tomcat-9.0.98.tar.gz -C target
fi
sed -i -E "s/<Connector port=\"[0-9]+\" protocol=\"HTTP\/1.1\"/<Connector port=\"$PORT\" protocol=\"HTTP\/1.1\"/" "$TOMCAT/conf/server.xml"

# copied over, not replaced: the indexes live inside webapps/proiectTomcat
mkdir -p "$TOMCAT/webapps/proiectTomcat" "$TOMCAT/webapps/webdav/docs"
cp -r oaipmh/target/proiectTomcat/. "$TOMCAT/webapps/proiectTomcat/"
cp -r stubs/webdav/. "$TOMCAT/webapps/webdav/"

cd "$TOMCAT/bin"
export JAVA_OPTS="${JAVA_OPTS:-} -Dfile.encoding=UTF-8"
exec ./catalina.sh run
