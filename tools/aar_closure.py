#!/usr/bin/env python3
"""Flattens the dependency closure of deps.txt into Maven <dependency> elements.

Maven cannot resolve Android libraries by itself: Gradle-published POMs name AARs as jars, pin strict
ranges and rely on Gradle's group alignment. This walks the POMs itself (highest version wins, as
Gradle does) and writes every artifact with its real packaging and exclusions *:*, so that Maven only
downloads. Run it when deps.txt changes, then paste the output between the markers of pom.xml.

    python3 tools/aar_closure.py deps.txt > aar-deps.xml

deps.txt lines:  g:a:v [test] | force g:a:v | skip glob | align group | bom g:a:v  (# comments)
"""
import concurrent.futures, fnmatch, os, re, sys, urllib.request
import xml.etree.ElementTree as ET

REPO = os.environ.get("MAVEN_REPO", "https://repo.maven.apache.org/maven2")
CACHE = os.path.expanduser("~/.cache/aar_closure")
NS = re.compile(r"\{[^}]*\}")


def fetch(g, a, v):
    path = f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    local = os.path.join(CACHE, path)
    if not os.path.exists(local):
        try:
            data = urllib.request.urlopen(f"{REPO}/{path}", timeout=60).read()
        except Exception:
            return None
        os.makedirs(os.path.dirname(local), exist_ok=True)
        with open(local, "wb") as f:
            f.write(data)
    root = ET.parse(local).getroot()
    for el in root.iter():
        el.tag = NS.sub("", el.tag)
    return root


def text(el, name, default=None):
    found = el.find(name) if el is not None else None
    return found.text.strip() if found is not None and found.text else default


class Pom:
    def __init__(self, g, a, v):
        root = fetch(g, a, v)
        if root is None:
            raise LookupError(f"POM not served: {g}:{a}:{v}")
        self.props, self.managed, parent = {}, {}, root.find("parent")
        if parent is not None:
            p = Pom(text(parent, "groupId"), text(parent, "artifactId"), text(parent, "version"))
            self.props.update(p.props)
            self.managed.update(p.managed)
        self.props.update({"project.groupId": g, "project.version": v, "pom.version": v, "version": v,
                           "project.parent.version": text(parent, "version", v)})
        for el in root.find("properties") or []:
            self.props[el.tag] = (el.text or "").strip()
        self.packaging = text(root, "packaging", "jar")
        for d in root.findall("dependencyManagement/dependencies/dependency"):
            dg, da, dv = (self.sub(text(d, k)) for k in ("groupId", "artifactId", "version"))
            if text(d, "scope") == "import" and dv:
                try:
                    self.managed.update(Pom(dg, da, version(dv)).managed)
                except LookupError:
                    pass
            elif dv:
                self.managed[(dg, da)] = version(dv)
        self.deps = []
        for d in root.findall("dependencies/dependency"):
            if text(d, "scope", "compile") not in ("compile", "runtime") or text(d, "optional") == "true":
                continue
            dg, da = self.sub(text(d, "groupId")), self.sub(text(d, "artifactId"))
            dv = self.sub(text(d, "version")) or self.managed.get((dg, da))
            if dv:
                self.deps.append((dg, da, version(dv)))

    def sub(self, s):
        for _ in range(5):
            if s and "${" in s:
                s = re.sub(r"\$\{([^}]+)\}", lambda m: self.props.get(m.group(1), m.group(0)), s)
        return s


def version(v):
    """The version a Gradle range or strict pin stands for: its lower bound."""
    m = re.match(r"^[\[(]\s*([^,\])]*)", v)
    return m.group(1).strip() if m and m.group(1).strip() else v.strip("[]() ")


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (1 if p in ("final", "ga", "release") else -1, 0, p)
            for p in re.split(r"[.\-]", v)]


def main(spec):
    roots, force, skip, align, floors = [], {}, [], [], {}
    for line in open(spec):
        parts = line.split("#")[0].split()
        if not parts:
            continue
        if parts[0] == "force":
            g, a, v = parts[1].split(":")
            force[(g, a)] = v
        elif parts[0] == "skip":
            skip.append(parts[1])
        elif parts[0] == "align":
            align.append(parts[1])
        elif parts[0] == "bom":
            g, a, v = parts[1].split(":")
            floors.update(Pom(g, a, v).managed)
        else:
            g, a, v = parts[0].split(":")
            roots.append((g, a, v, len(parts) > 1 and parts[1] == "test"))

    chosen, main_reach, poms = {}, set(), {}

    def pick(g, a, v):
        if (g, a) in force:
            return force[(g, a)]
        best = max([v, floors.get((g, a), v), chosen.get((g, a), v)], key=vkey)
        return best

    def skipped(g, a):
        return any(fnmatch.fnmatch(f"{g}:{a}", s) for s in skip)

    frontier = [(g, a, v, t) for g, a, v, t in roots]
    with concurrent.futures.ThreadPoolExecutor(16) as pool:
        while frontier:
            todo = []
            for g, a, v, test in frontier:
                if skipped(g, a):
                    continue
                v = pick(g, a, v)
                grew = chosen.get((g, a)) != v
                chosen[(g, a)] = v
                if not test and (g, a) not in main_reach:
                    main_reach.add((g, a))
                    grew = True
                if grew:
                    todo.append((g, a, v, test))
            # align groups to their highest version
            for grp in align:
                members = [k for k in chosen if k[0] == grp and k not in force]
                if members:
                    top = max((chosen[k] for k in members), key=vkey)
                    for k in members:
                        if chosen[k] != top:
                            chosen[k] = top
                            todo.append((k[0], k[1], top, k not in main_reach))
            results = pool.map(lambda t: (t, load(poms, *t[:3])), todo)
            frontier = []
            for (g, a, v, test), pom in results:
                if pom is None:
                    print(f"POM not served: {g}:{a}:{v}", file=sys.stderr)
                    continue
                frontier += [(dg, da, dv, test) for dg, da, dv in pom.deps]
    out = []
    for (g, a), v in sorted(chosen.items()):
        pom = poms.get((g, a, v))
        if pom is None or pom.packaging == "pom":
            continue
        typ = "aar" if pom.packaging == "aar" else "jar"
        scope = "" if (g, a) in main_reach else "\n      <scope>test</scope>"
        out.append(f"""    <dependency>
      <groupId>{g}</groupId>
      <artifactId>{a}</artifactId>
      <version>{v}</version>{'' if typ == 'jar' else chr(10) + '      <type>aar</type>'}{scope}
      <exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>
    </dependency>""")
    print("\n".join(out))
    print(f"{len(out)} artifacts", file=sys.stderr)


def load(poms, g, a, v):
    if (g, a, v) not in poms:
        try:
            poms[(g, a, v)] = Pom(g, a, v)
        except (LookupError, ET.ParseError):
            poms[(g, a, v)] = None
    return poms[(g, a, v)]


if __name__ == "__main__":
    main(sys.argv[1])
